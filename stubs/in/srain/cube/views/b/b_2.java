// Stand-in for Cube SDK's LoadMoreHandler under its obfuscated name in.srain.cube.views.b.b_2
// (not served): a(container) = onLoadMore.
package in.srain.cube.views.b;

public interface b_2 {
    void a(a_2 container);
}
