#version 120
#include "common.glsl"

attribute vec3 aLocalPos;
attribute vec3 aColor;
attribute vec4 aLightBlock;
attribute vec4 aLightSky;
uniform float BaseHeight;
uniform float HeightVariation;
uniform float NoiseScale;
uniform float BladeWidth;
uniform float BladeCurvature;
uniform float ColorVariation;
uniform float Brightness;
uniform float EnableAO;

// Blade aTemplate.x of the block: a strip of height t (0..1) and side -1/+1, tip at side 0.
void main() {
    float blade = aTemplate.x, t = aTemplate.y;
    vec2 seed = ChunkOrigin + aLocalPos.xz + blade * vec2(0.173, 0.291);
    vec2 spot = vec2(hash(seed), hash(seed + 17.0)) * 0.9 + 0.05;
    vec3 base = aLocalPos + vec3(spot.x, 0.0, spot.y);
    vec2 world = ChunkOrigin + base.xz;
    vec3 rel = ChunkOffset + base;
    float dist = length(rel - EyePos);
    float r = hash(seed + 5.0);
    float height = (BaseHeight + HeightVariation * noise(world / NoiseScale)) * (0.75 + 0.5 * r) * fade(dist, blade);

    float angle = hash(seed + 9.0) * 6.2832;
    vec2 across = vec2(cos(angle), sin(angle)), lean = vec2(-across.y, across.x);
    vec3 tr = trample(world, aLocalPos.y);
    vec2 push = tr.xy * tr.z + playerPush(rel);
    float press = clamp(length(push), 0.0, 1.0);
    vec2 bend = (lean * BladeCurvature * (0.2 + 0.4 * r) + wind(world)) * t * t * height + push * t * height * 0.9;
    float hw = max(BladeWidth * 0.5 * (1.0 - 0.55 * t), pixelWidth(dist) * 0.5) * aTemplate.z;
    vec3 pos = base + vec3(across.x * hw + bend.x, t * height * (1.0 - 0.7 * press), across.y * hw + bend.y);

    vLight = cornerLight(aLightBlock, aLightSky, spot);
    vNormal = normalize(vec3(lean.x, 0.5, lean.y));

    // Per-blade hue, dry patches and yellow tips; darker at the base with AO.
    vec3 c = aColor * (1.0 + (hash(seed + 3.0) - 0.5) * 0.4 * ColorVariation);
    float dry = smoothstep(0.55, 0.85, noise(world * 0.09 + 40.0)) * ColorVariation;
    c = mix(c, vec3(0.8, 0.72, 0.4) * (0.6 + dot(aColor, vec3(0.33))), dry * 0.6);
    c = mix(c, vec3(0.85, 0.8, 0.42), ColorVariation * 0.4 * t * t);
    vColor = c * mix(1.0, mix(0.45, 1.0, t), EnableAO) * Brightness;
    emit(ChunkOffset + pos);
}
