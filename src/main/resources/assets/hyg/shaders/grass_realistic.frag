#version 120
#include "common.glsl"

uniform float SpecularStrength;
uniform float Translucency;

void main() {
    gl_FragColor = vec4(shade(vColor, SpecularStrength, Translucency), 1.0);
}
