package sidecar;

// Marker type without members.
class PrivateCtorToken {
}
