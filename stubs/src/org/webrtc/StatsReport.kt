// Stand-in for Google's WebRTC library (org.webrtc:google-webrtc), which no reachable registry
// serves; its media engine is a native device and renderer that cannot run on a desktop JVM.
// The app only names this type (PeerConnectionClient.PeerConnectionEvents.onPeerConnectionStatsReady)
// and gathers no statistics, so it holds nothing.
package org.webrtc

class StatsReport
