// Stand-in for Cube SDK's LoadMoreContainer under its obfuscated name in.srain.cube.views.b.a_2
// (not served): what asks for more items.
package in.srain.cube.views.b;

public interface a_2 {
}
