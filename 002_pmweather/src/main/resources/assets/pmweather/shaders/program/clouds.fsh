#version 150

// Stand-in for PMWeather's volumetric cloud pass: a pass-through of the input target.
uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
