#version 150

in vec3 Position;

uniform mat4 uInvProjModelView;

out vec3 viewDir;

// Fullscreen quad at the far plane; the view ray comes back through the inverse projection-modelview.
void main() {
    gl_Position = vec4(Position.xy, 1.0, 1.0);
    vec4 world = uInvProjModelView * vec4(Position.xy, 1.0, 1.0);
    viewDir = world.xyz / world.w;
}
