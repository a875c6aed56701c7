uniform mat4 uTransformM;
attribute vec2 aPosition;
attribute vec2 aTexCoords;
varying vec2 vTexCoords;

void main() {
    vTexCoords = (uTransformM * vec4(aTexCoords, 0.0, 1.0)).xy;
    gl_Position = vec4(aPosition, 0.0, 1.0);
}
