#version 120
#include "absent.glsl"
void main() { gl_Position = vec4(0.0); }
