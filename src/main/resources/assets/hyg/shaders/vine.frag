#version 120
#include "common.glsl"

uniform float FiberDetail;
varying float vFiber;
varying float vAcross;

// Fibre detail on the stem: 1 draws stripes along it, 2 adds rings around it.
void main() {
    vec3 c = vColor;
    if (vFiber >= 0.0) {
        c *= 1.0 - 0.25 * min(FiberDetail, 1.0) * (0.5 + 0.5 * sin(vAcross * 9.4));
        c *= 1.0 - 0.15 * max(FiberDetail - 1.0, 0.0) * (0.5 + 0.5 * sin(vFiber * 31.0));
    }
    gl_FragColor = vec4(shade(c, 0.05, 0.2), 1.0);
}
