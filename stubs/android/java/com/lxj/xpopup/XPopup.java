// Stand-in for com.lxj.xpopup.XPopup (XPopup library, not served): its Builder takes the options
// and shows a popup view made by the app.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {

    public static class Builder {
        private boolean autoOpenSoftInput;
        private boolean hasShadowBg = true;

        public Builder(Context context) {
        }

        /** Focus the popup's first text field and open the keyboard when it shows. */
        public Builder autoOpenSoftInput(Boolean autoOpenSoftInput) {
            this.autoOpenSoftInput = autoOpenSoftInput;
            return this;
        }

        /** Dim the screen behind the popup (the default) or not. */
        public Builder hasShadowBg(Boolean hasShadowBg) {
            this.hasShadowBg = hasShadowBg;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.setOptions(autoOpenSoftInput, hasShadowBg);
            return popupView;
        }
    }
}
