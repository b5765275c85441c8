// Stand-in for the newbie-guide overlay library (obfuscated b.c.a.a.d.b_2): told when a guide is shown
// (b) and when it is removed (a).
package b.c.a.a.d;

public interface b_2 {
    void a(com.app.hubert.guide.core.b_2 controller);

    void b(com.app.hubert.guide.core.b_2 controller);
}
