# Stands in for the live SDK's native libraries: builds libDBYSdk.so and libdbyAudioUtil.so from stubs/dby into $1 (target/native).
set -e
J="$JAVA_HOME"
[ -f "$J/include/jni.h" ] || J=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
D=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1"
for l in DBYSdk:dby dbyAudioUtil:audio; do
  gcc -O2 -Wall -shared -fPIC -I"$J/include" -I"$J/include/linux" -o "$1/lib${l%%:*}.so" "$D/${l#*:}.c"
done
