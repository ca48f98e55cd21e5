#version 150

// Stand-in for PMWeather's volumetric cloud pass: a pass-through of the input target.
in vec4 Position;

uniform mat4 ProjMat;
uniform vec2 OutSize;

out vec2 texCoord;

void main() {
    gl_Position = ProjMat * vec4(Position.xy, 0.0, 1.0);
    texCoord = Position.xy / OutSize;
}
