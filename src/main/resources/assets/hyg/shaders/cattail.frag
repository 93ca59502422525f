#version 120
#include "common.glsl"

void main() {
    gl_FragColor = vec4(shade(vColor, 0.05, 0.2), 1.0);
}
