precision mediump float;
uniform sampler2D u_texture;
uniform sampler2D u_heightMap;
// height of still water in the map's encoding
uniform float u_steadyRippleHeight;
uniform vec2 u_heightMapSize;
varying vec2 v_texCoord;

// the native step stores height + steady height as red * 256 + green
float height(vec2 coord) {
    vec4 c = texture2D(u_heightMap, coord);
    return (c.r * 256.0 + c.g) * 255.0 - u_steadyRippleHeight;
}

void main() {
    vec2 cell = 1.0 / u_heightMapSize;
    float dx = height(v_texCoord + vec2(cell.x, 0.0)) - height(v_texCoord - vec2(cell.x, 0.0));
    float dy = height(v_texCoord + vec2(0.0, cell.y)) - height(v_texCoord - vec2(0.0, cell.y));
    // the slope of the water bends the image under it
    vec2 offset = vec2(dx, dy) / u_steadyRippleHeight * 0.1;
    gl_FragColor = texture2D(u_texture, v_texCoord + offset);
}
