#version 120
#include "common.glsl"

attribute vec3 aLocalPos;
attribute vec3 aColor;
attribute vec4 aLightBlock;
attribute vec4 aLightSky;
uniform float BaseHeight;
uniform float HeightVariation;
uniform float NoiseScale;
uniform float ColorVariation;
uniform float Brightness;
uniform float EnableAO;
varying vec2 vUV;

// Tuft aTemplate.x of the block: two crossed quads (aTemplate.w), height t, side -1/+1, showing
// one 8x16 tile of the atlas: taller spots take the taller, denser tiles.
void main() {
    float tuft = aTemplate.x, t = aTemplate.y, side = aTemplate.z;
    vec2 seed = ChunkOrigin + aLocalPos.xz + tuft * vec2(0.173, 0.291);
    vec2 spot = vec2(hash(seed), hash(seed + 17.0)) * 0.8 + 0.1;
    vec3 base = aLocalPos + vec3(spot.x, 0.0, spot.y);
    vec2 world = ChunkOrigin + base.xz;
    vec3 rel = ChunkOffset + base;
    float dist = length(rel - EyePos);
    float r = hash(seed + 5.0), n = noise(world / NoiseScale);
    float height = (BaseHeight + HeightVariation * n) * (0.8 + 0.4 * r) * fade(dist, tuft);
    float tile = clamp(floor(n * 7.0 + r * 2.0), 0.0, 7.0);

    float angle = hash(seed + 9.0) * 3.1416 + aTemplate.w * 1.5708;
    vec2 across = vec2(cos(angle), sin(angle));
    vec3 tr = trample(world, aLocalPos.y);
    vec2 push = tr.xy * tr.z + playerPush(rel);
    vec2 bend = (wind(world) * t + push * 0.9) * t * height;
    float hw = max(height * 0.25, pixelWidth(dist) * 0.5) * side;
    vec3 pos = base + vec3(across.x * hw + bend.x, t * height * (1.0 - 0.6 * clamp(length(push), 0.0, 1.0)), across.y * hw + bend.y);

    vUV = vec2((tile + side * 0.5 + 0.5) / 8.0, t);
    vLight = cornerLight(aLightBlock, aLightSky, spot);
    vNormal = normalize(vec3(-across.y, 1.0, across.x));
    vColor = aColor * (1.0 + (hash(seed + 3.0) - 0.5) * 0.4 * ColorVariation)
            * mix(1.0, mix(0.55, 1.0, t), EnableAO) * Brightness;
    emit(ChunkOffset + pos);
}
