#version 120
#include "common.glsl"

attribute vec3 aLocalPos;
attribute float aVineLength;
attribute vec2 aLight;
attribute vec3 aColor;
uniform float Thickness;
uniform float StrandCount;
uniform float SwayStrength;
varying float vFiber;       // blocks down the stem; -1 on leaves
varying float vAcross;      // -1..1 across the stem

// Element aTemplate.x = vine * StrandCount + strand, hanging from the underside of the leaf block
// at aLocalPos through aVineLength free blocks. Section 0: the strand's ribbon (t down the vine,
// side -1/+1); 1: leaf aTemplate.z (corner aTemplate.w 0..3).
void main() {
    float elem = aTemplate.x, leaf = aTemplate.y;
    float vine = floor(elem / StrandCount), strand = mod(elem, StrandCount);
    vec2 seed = ChunkOrigin + aLocalPos.xz + vine * vec2(0.531, 0.217);
    vec3 anchor = aLocalPos + vec3(hash(seed) * 0.8 + 0.1, 0.0, hash(seed + 11.0) * 0.8 + 0.1);
    vec2 world = ChunkOrigin + anchor.xz;
    vec3 rel = ChunkOffset + anchor;
    float dist = length(rel - EyePos);
    float len = max(aVineLength * (0.4 + 0.6 * hash(seed + 5.0)), 1.0) * fade(dist, elem);
    float t = leaf < 0.5 ? aTemplate.z : (aTemplate.z + 0.5) / 7.0;

    // Strands braid around the vine's axis; sway and bending grow down the vine.
    float phase = strand / StrandCount * 6.2832 + t * len * 2.2;
    float braid = StrandCount > 1.0 ? Thickness * 0.9 : 0.0;
    vec3 tr = trample(world, aLocalPos.y - aVineLength);
    vec2 sway = (wind(world) * SwayStrength * 2.0 + (tr.xy * tr.z + playerPush(rel - vec3(0.0, len, 0.0))) * 0.8) * t * t * len * 0.5;
    vec3 axis = vec3(cos(phase) * braid + sway.x, -t * len, sin(phase) * braid + sway.y);
    vec3 view = normalize(rel + axis - EyePos);
    vec3 p;
    if (leaf < 0.5) {
        vec3 across = normalize(vec3(-view.z, 0.0, view.x) + 1e-5);
        p = axis + across * max(Thickness * (1.0 - 0.35 * t), pixelWidth(dist)) * 0.5 * aTemplate.w;
        vNormal = -normalize(vec3(view.x, 0.0, view.z) + 1e-5);
        vColor = aColor * vec3(0.8, 0.72, 0.55);
        vFiber = t * len;
        vAcross = aTemplate.w;
    } else {
        // A diamond leaf: corner 0 at the stem, 2 the tip, 1 and 3 to the sides; size scales with Thickness.
        float a = hash(seed + aTemplate.z * 3.1 + strand) * 6.2832, corner = aTemplate.w;
        float size = Thickness * 5.0 * (0.7 + 0.3 * hash(seed + aTemplate.z));
        vec3 dir = vec3(cos(a), -0.35, sin(a)) * size, side = vec3(-sin(a), 0.0, cos(a)) * size * 0.3;
        p = axis + (corner < 0.5 ? vec3(0.0) : corner > 1.5 && corner < 2.5 ? dir : dir * 0.5 + side * (2.0 - corner));
        vNormal = normalize(cross(dir, side));
        vColor = aColor;
        vFiber = -1.0;
        vAcross = 0.0;
    }
    vLight = lightMap(aLight);
    emit(rel + p);
}
