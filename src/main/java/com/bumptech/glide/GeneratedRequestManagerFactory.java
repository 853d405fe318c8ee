/*
 * Gives Glide's RequestManagerRetriever a factory that makes every request manager the app's
 * GlideRequests, built from the Glide instance, lifecycle, tree node and context it is handed.
 */
package com.bumptech.glide;

import android.content.Context;

import co.lorlevan.skiplino.branch.tv.app.GlideRequests;

final class GeneratedRequestManagerFactory implements com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory {

    @Override
    public RequestManager build(Glide glide,
                 com.bumptech.glide.manager.Lifecycle lifecycle,
                 com.bumptech.glide.manager.RequestManagerTreeNode requestManagerTreeNode,
                 Context context) {
        return new GlideRequests(glide, lifecycle, requestManagerTreeNode, context);
    }

}
