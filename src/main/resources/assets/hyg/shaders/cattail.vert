#version 120
#include "common.glsl"

attribute vec3 aLocalPos;
attribute vec3 aColor;
attribute vec2 aLight;
uniform float BaseHeight;
uniform float HeadSize;
uniform float SwayStrength;

// Plant aTemplate.x of the block, standing on the ground under the water block at aLocalPos.
// Parts (aTemplate.y): 0 stem and 1 head tubes (t up, w around), 2 spike (t 0 base, 1 tip),
// 3..6 leaf ribbons (t along, w -1..1 across).
void main() {
    float id = aTemplate.x, part = aTemplate.y, t = aTemplate.z, w = aTemplate.w;
    vec2 seed = ChunkOrigin + aLocalPos.xz + id * vec2(0.377, 0.619);
    vec3 base = aLocalPos + vec3(hash(seed) * 0.7 + 0.15, 0.0, hash(seed + 7.0) * 0.7 + 0.15);
    vec2 world = ChunkOrigin + base.xz;
    vec3 rel = ChunkOffset + base;
    float dist = length(rel - EyePos);
    float r = hash(seed + 3.0), minR = pixelWidth(dist) * 0.5;
    float top = 1.0 + BaseHeight * (0.8 + 0.4 * r);
    float headLen = HeadSize * (0.8 + 0.3 * r), headR = 0.03 + HeadSize * 0.09;
    vec3 around = vec3(cos(w * 6.2832), 0.0, sin(w * 6.2832));
    vec3 p;
    if (part < 0.5) {
        p = vec3(0.0, t * top, 0.0) + around * max(0.018, minR);
        vNormal = around;
        vColor = aColor * 0.75;
    } else if (part < 1.5) {
        p = vec3(0.0, top - headLen + t * headLen, 0.0) + around * max(headR * mix(0.55, 1.0, sin(3.1416 * t)), minR);
        vNormal = around;
        vColor = vec3(0.36, 0.22, 0.1);
    } else if (part < 2.5) {
        p = vec3(0.0, top + t * (0.1 + 0.3 * HeadSize), 0.0) + around * max(0.014, minR) * (1.0 - t);
        vNormal = around;
        vColor = vec3(0.62, 0.56, 0.36);
    } else {
        float a = r * 6.2832 + (part - 3.0) * 1.7;
        vec3 dir = vec3(cos(a), 0.0, sin(a)), across = vec3(-dir.z, 0.0, dir.x);
        float len = top * (0.55 + 0.3 * hash(seed + part));
        p = dir * t * t * len * 0.35 + vec3(0.0, t * len * 0.85, 0.0) + across * w * max(0.035 * (1.0 - 0.8 * t), minR);
        vNormal = normalize(dir + vec3(0.0, 0.4, 0.0));
        vColor = aColor * 0.9;
    }
    // Sway and bending grow with the height along the plant.
    vec3 tr = trample(world, aLocalPos.y);
    float h = p.y / top;
    p.xz += (wind(world) * SwayStrength * 2.0 + (tr.xy * tr.z + playerPush(rel)) * 0.6) * h * h * top;
    vLight = lightMap(aLight);
    emit(rel + p * fade(dist, id));
}
