#version 150

uniform sampler2D Sampler0;
uniform vec3 uSunDir;
uniform vec3 uCamPos;
uniform float uSunAngle;
uniform float uGameTime;
uniform float uMieTurbidity;
uniform float uOvercast;
uniform int uMoonPhase;

in vec3 viewDir;

out vec4 fragColor;

// Single-scattering sky: Rayleigh and Mie phase functions over an optical depth that grows towards the horizon.
void main() {
    vec3 dir = normalize(viewDir);
    float mu = dot(dir, uSunDir);
    float depth = 1.0 / (max(dir.y, 0.0) + 0.15) * exp(-max(uCamPos.y - 63.0, 0.0) / 8000.0);
    float day = smoothstep(-0.2, 0.1, uSunDir.y);
    vec3 rayleigh = vec3(0.18, 0.41, 1.0) * 0.0597 * (1.0 + mu * mu) * depth;
    float g = 0.76;
    float mie = uMieTurbidity * 0.02 * (1.0 - g * g) / pow(1.0 + g * g - 2.0 * g * mu, 1.5) * depth;
    vec3 sky = (rayleigh + mie * vec3(1.0, 0.9, 0.75)) * exp(-depth * vec3(0.18, 0.41, 1.0) * 0.1) * day;
    sky += vec3(smoothstep(0.9995, 0.9998, mu)) * day;
    vec2 moonUv = vec2((float(uMoonPhase % 4) + 0.5) / 4.0, (float(uMoonPhase / 4) + 0.5) / 2.0);
    sky += texture(Sampler0, moonUv).rgb * smoothstep(0.9990, 0.9994, -mu) * (1.0 - day);
    float stars = step(0.9985, fract(sin(dot(floor(dir * 300.0), vec3(12.9898, 78.233, 45.164)) + uSunAngle) * 43758.5453));
    sky += vec3(stars * (0.6 + 0.4 * sin(uGameTime * 0.1))) * (1.0 - day) * step(0.0, dir.y);
    sky = mix(sky, vec3(dot(sky, vec3(0.3, 0.59, 0.11)) * 0.6), uOvercast);
    fragColor = vec4(1.0 - exp(-sky * 1.5), 1.0);
}
