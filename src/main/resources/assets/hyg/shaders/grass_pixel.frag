#version 120
#include "common.glsl"

uniform sampler2D GrassAtlas;
varying vec2 vUV;

// Grey atlas texel x tint x light, cut out at alpha 0.5.
void main() {
    vec4 texel = texture2D(GrassAtlas, vUV);
    if (texel.a < 0.5) discard;
    gl_FragColor = vec4(shade(vColor * texel.rgb, 0.0, 0.0), 1.0);
}
