// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which is not served.
package com.bytedance.msdk.api.v2.ad.nativeAd;

/** The view ids of a native ad layout. */
public class GMViewBinder {
    public final int layoutId;
    public final int titleId;
    public final int sourceId;
    public final int descriptionTextId;
    public final int mainImageId;
    public final int logoLayoutId;
    public final int callToActionId;
    public final int iconImageId;
    public final int mediaViewId;

    protected GMViewBinder(Builder b) {
        layoutId = b.layoutId;
        titleId = b.titleId;
        sourceId = b.sourceId;
        descriptionTextId = b.descriptionTextId;
        mainImageId = b.mainImageId;
        logoLayoutId = b.logoLayoutId;
        callToActionId = b.callToActionId;
        iconImageId = b.iconImageId;
        mediaViewId = b.mediaViewId;
    }

    public static class Builder {
        protected final int layoutId;
        protected int titleId;
        protected int sourceId;
        protected int descriptionTextId;
        protected int mainImageId;
        protected int logoLayoutId;
        protected int callToActionId;
        protected int iconImageId;
        protected int mediaViewId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) { titleId = id; return this; }

        public Builder sourceId(int id) { sourceId = id; return this; }

        public Builder descriptionTextId(int id) { descriptionTextId = id; return this; }

        public Builder mainImageId(int id) { mainImageId = id; return this; }

        public Builder logoLayoutId(int id) { logoLayoutId = id; return this; }

        public Builder callToActionId(int id) { callToActionId = id; return this; }

        public Builder iconImageId(int id) { iconImageId = id; return this; }

        public Builder mediaViewIdId(int id) { mediaViewId = id; return this; }

        public GMViewBinder build() {
            return new GMViewBinder(this);
        }
    }
}
