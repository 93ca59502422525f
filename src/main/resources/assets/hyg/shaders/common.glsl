// Shared by the four vegetation programs; the loader defines HYG_VERTEX or HYG_FRAGMENT first.
uniform float GameTime;
uniform sampler2D LightMap;
uniform float RenderDistance;
uniform vec4 FogParams;     // start, end, density, mode (0 linear, 1 exp, 2 exp2)
uniform vec3 FogColor;
uniform vec3 LightDir;      // towards the sun or moon
uniform vec3 LightColor;
uniform vec3 SkyColor;
uniform float Wetness;
uniform vec4 WindParams;    // dirX, dirZ, strength, gust speed
uniform vec3 EyePos;        // eye offset from the camera position
uniform vec3 PlayerPos;     // player relative to the camera
uniform float PixelScale;
uniform vec3 LodParams;     // lodStart, lodEnd, minDensity
uniform float ElementCount;
uniform vec3 ChunkOffset;   // chunk origin minus camera
uniform vec2 ChunkOrigin;   // the chunk's world x, z wrapped to 0..4096
uniform sampler2D TrampleMap;
uniform float Interaction;

varying vec3 vColor;        // albedo
varying vec3 vLight;        // light map colour
varying float vSky;         // sky light 0..1: how much sun reaches
varying vec3 vNormal;
varying vec3 vView;         // eye to vertex

#ifdef HYG_VERTEX
attribute vec4 aTemplate;

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453);
}

// Smooth value noise, 0..1.
float noise(vec2 p) {
    vec2 i = floor(p), f = fract(p);
    f = f * f * (3.0 - 2.0 * f);
    return mix(mix(hash(i), hash(i + vec2(1.0, 0.0)), f.x),
               mix(hash(i + vec2(0.0, 1.0)), hash(i + vec2(1.0, 1.0)), f.x), f.y);
}

// Light map colour for block and sky light levels x 16.
vec3 lightMap(vec2 blockSky) {
    vSky = blockSky.y / 240.0;
    return texture2D(LightMap, (blockSky + 8.0) / 256.0).rgb;
}

// Light map colour at a spot (0..1) between a block's four corners' block and sky light levels.
vec3 cornerLight(vec4 block, vec4 sky, vec2 spot) {
    return lightMap(vec2(mix(mix(block.x, block.y, spot.x), mix(block.z, block.w, spot.x), spot.y),
                         mix(mix(sky.x, sky.y, spot.x), mix(sky.z, sky.w, spot.x), spot.y)));
}

// Sway at a plant's world spot: a gust wave drifting with the wind plus a quick flutter.
vec2 wind(vec2 world) {
    float gust = noise(world * 0.06 - WindParams.xy * GameTime * WindParams.w * 0.8);
    float flutter = sin(GameTime * (1.5 + WindParams.w) + hash(floor(world * 4.0)) * 6.2832);
    return WindParams.xy * WindParams.z * (0.1 + 0.45 * gust + 0.12 * flutter * (0.5 + gust));
}

// Trample map at a world column: push direction (xy) and strength (z), where the entity that
// pressed it stood within 1 of y.
vec3 trample(vec2 world, float y) {
    vec4 t = texture2D(TrampleMap, (floor(world) + 0.5) / 512.0);
    float s = t.r * step(abs(t.a * 255.0 - y), 1.5) * Interaction;
    return vec3((t.gb - 0.5) * 2.0, s);
}

// Bend away from the player standing within about a block and a half.
vec2 playerPush(vec3 rel) {
    vec2 d = rel.xz - PlayerPos.xz;
    float near = (1.0 - smoothstep(0.3, 1.5, length(d))) * step(abs(rel.y - PlayerPos.y), 2.0);
    return normalize(d + 1e-4) * near * Interaction;
}

// 1 down to 0: element elem fades once elem / ElementCount passes the density at this distance
// (LOD), and every element fades towards RenderDistance.
float fade(float dist, float elem) {
    float density = mix(1.0, LodParams.z, smoothstep(LodParams.x, LodParams.y, dist));
    float keep = clamp((density - elem / ElementCount) * ElementCount, 0.0, 1.0);
    return keep * (1.0 - smoothstep(RenderDistance * 0.8, RenderDistance, dist));
}

// World size of a screen pixel at this distance: thin parts stay at least that wide.
float pixelWidth(float dist) {
    return PixelScale * dist;
}

void emit(vec3 rel) {
    vView = rel - EyePos;
    gl_Position = gl_ProjectionMatrix * gl_ModelViewMatrix * vec4(rel, 1.0);
}
#endif

#ifdef HYG_FRAGMENT
// Light map times sky ambient and sun, a highlight, light through backlit parts; darker and
// glossier when wet; then fog.
vec3 shade(vec3 albedo, float specular, float translucency) {
    vec3 n = normalize(vNormal), v = normalize(-vView);
    if (dot(n, v) < 0.0) n = -n;
    float sun = vSky * vSky;
    albedo *= 1.0 - 0.3 * Wetness;
    vec3 lit = albedo * vLight * (0.5 + 0.3 * SkyColor + 0.6 * sun * LightColor * max(dot(n, LightDir), 0.0));
    lit += sun * LightColor * (specular + 0.4 * Wetness) * pow(max(dot(n, normalize(LightDir + v)), 0.0), 24.0);
    lit += sun * LightColor * albedo * translucency * pow(max(dot(-v, LightDir), 0.0), 4.0);
    float d = length(vView);
    float f = FogParams.w < 0.5 ? (FogParams.y - d) / (FogParams.y - FogParams.x)
            : FogParams.w < 1.5 ? exp(-FogParams.z * d) : exp(-pow(FogParams.z * d, 2.0));
    return mix(FogColor, lit, clamp(f, 0.0, 1.0));
}
#endif
