package f.a.a;

import android.content.Context;

import co.lorlevan.skiplino.branch.tv.app.GlideRequests;

final class c_2 implements f.a.a.q.l_2.b {

    @Override
    public l_2 a(e_2 glide,
                 f.a.a.q.h_2 lifecycle,
                 f.a.a.q.m_2 requestManagerTreeNode,
                 Context context) {
        return new GlideRequests(glide, lifecycle, requestManagerTreeNode, context);
    }

}
