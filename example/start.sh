#!/bin/sh
# Starts the sample (README, "Start"): builds the project, makes the network namespace
# $SIDECAR_NETNS (default "sidecar") whose v0 has 10.77.0.1/24 and carries multicast, and runs
# the sample host (the BD-Live stand-in, the service xlet and one title xlet) in it.
# A device joins with: ip netns exec sidecar <command>. Ctrl-C ends it through destroyXlet.
set -e
cd "$(dirname "$0")/.."
NS=${SIDECAR_NETNS:-sidecar}
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
ip netns add "$NS"
trap 'ip netns del "$NS"' EXIT
trap 'true' INT TERM
ip netns exec "$NS" sh -c 'ip link set lo up && ip link add v0 type veth peer name v1 &&
  ip addr add 10.77.0.1/24 dev v0 && ip link set v0 up && ip link set v1 up &&
  ip route add 224.0.0.0/4 dev v0'
echo "namespace: $NS, address: 10.77.0.1 (the TCP port that devices use is logged as \"port: N\")"
cd example
ip netns exec "$NS" java -cp "../target/classes:$(cat ../target/classpath.txt)" \
  -Dbluray.vfs.root=disc example.SampleHost || true
