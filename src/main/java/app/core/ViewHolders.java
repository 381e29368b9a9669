/*
 * Boxes an Android View in one of two single-field holders, each keeping the reference it is
 * given, or in a field-less type.
 */
package app.core;

import android.view.View;

public class ViewHolders {

    public static class ViewHolder {
        public View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    public static class EmptyViewHolder {
    }

    public static class ViewWrapper {
        public View view;

        public ViewWrapper(View view) {
            this.view = view;
        }
    }

}
