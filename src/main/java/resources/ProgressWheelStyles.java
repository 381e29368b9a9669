package resources;

import com.taldaro.R;

/**
 * The styleable arrays ProgressWheel reads its XML attributes with.
 */
public class ProgressWheelStyles {

    public static class Styleable {
        /**
         * Index 0 circle colour, 1 progress (bar) colour, 2 ring width, 3 secondary colour:
         * res/values/attrs.xml declares them in this order.
         */
        public static final int[] ProgressWheel = R.styleable.ProgressWheel;
    }
}
