package f.a.a;

import java.util.Set;

abstract class a extends f.a.a.r.a {

    f.a.a.q.l_2.b e() {
        return null;
    }

    abstract Set<Class<?>> d();

}
