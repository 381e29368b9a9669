package com.taldaro.viewer.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.taldaro.AppResources.AnimRes;
import com.taldaro.AppResources.IdRes;
import com.taldaro.util.render.ViewAnimations;
import com.taldaro.util.render.ViewMargins;

import java.lang.reflect.Field;

/**
 * Aligned panel base layout
 */
abstract public class AlignedPanel extends OrientedLayout {
    /**
     * bind looks up tag and wrapper inside this layout. The aligner is an outside view whose left
     * or top edge sets their margins.
     */
    private View tag;
    private View aligner;
    private ViewGroup wrapper;

    /**
     * 기본 wrapper animation In/out, tag animation In/out 애니메이션 값 설정
     */
    private int wrapperInAnim = AnimRes.wrapper_in_portrait;
    private int wrapperOutAnim = AnimRes.wrapper_out_portrait;
    private int tagInAnim = AnimRes.tag_in_portrait;
    private int tagOutAnim = AnimRes.tag_out_portrait;


    public AlignedPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * hide animation 종료 시 호출
     */
    private void onHideAnimationEnd(Animation animation) {
        // If setOrientation ran during the hide animation, pending is true and the panel stays
        // visible. Otherwise the aligner is deselected and the panel is hidden.
        if (!isPending()) {
            aligner.setSelected(false);
            setVisibility(GONE);
        }
    }

    @Override
    public void onVisibilityChanged(boolean animate) {
        // Clears pending before the hide starts, so only a later setOrientation can cancel the
        // hide.
        super.onVisibilityChanged(animate);

        if (animate) {
            ViewAnimations.playAnimation(getContext(), tag, tagOutAnim);
            ViewAnimations.playAnimationWithCallback(getContext(), wrapper, wrapperOutAnim, this::onHideAnimationEnd);
        } else {
            // Without animation the panel hides at once, and pending is not checked.
            aligner.setSelected(false);
            setVisibility(GONE);
        }
    }

    /**
     * Return aligner
     */
    public View getAligner() {
        return aligner;
    }

    public ViewGroup getWrapper() {
        return wrapper;
    }

    @Override
    public void setOrientation(int orientation) {
        // Raising pending first stops a hide animation that is still running from setting GONE
        // when it ends.
        super.setOrientation(orientation);

        /**
         * 해당 orientation 값에 따른 view animation 설정
         */
        ViewAnimations.playAnimation(this.getContext(), tag, tagInAnim);
        ViewAnimations.playAnimation(this.getContext(), wrapper, wrapperInAnim);
        setVisibility(VISIBLE);
    }

    /**
     * Clears the current radio group
     */
    public void clearRadioCheck() {
        if (aligner != null) {
            ViewParent p = aligner.getParent();
            if (p != null) {
                // Only a RadioGroup parent is cleared; any other parent or a null one is left
                // alone.
                if (p instanceof RadioGroup) {
                    ((RadioGroup) p).clearCheck();
                }
            }
        }
    }

    /**
     * Returns the resource id for the given field name, or -1 if not found
     *
     * @param name id name
     */
    protected int lookupAnimationId(String name) {
        int id = -1;

        try {
            // Reads a public static int of IdRes by name; the object argument is ignored for a
            // static field. On failure the stack trace is printed and -1 is returned.
            Field field = IdRes.class.getField(name);
            id = field.getInt(IdRes.class);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Binds the control views
     */
    public void bind(View aligner, int orientation, int wrapperId, int tagId) {
        this.aligner = aligner;
        this.wrapper = findViewById(wrapperId);
        // A tagId of -1 means no tag and leaves the tag field unchanged.
        if (tagId != -1) {
            this.tag = findViewById(tagId);
            if (this.tag != null) this.tag.setClickable(false);
        }
        // Runs after the lookups because setPosition reads tag and wrapper.
        setPosition(orientation);
        setAnimation(orientation);

        clearRadioCheck();
    }

    /**
     * Set the animation ids for the control views
     *
     * @param wrapperIn  wrapper in animation id
     * @param wrapperOut wrapper out animation id
     */
    public void setAnimationIds(int wrapperIn, int wrapperOut) {
        this.wrapperInAnim = wrapperIn;
        this.wrapperOutAnim = wrapperOut;
    }

    /**
     * Set the position of the control views
     *
     * @param orientation ui orientation
     * @param marginLeft  left margin
     * @param marginTop   top margin
     */
    public void applyMargins(int orientation, int marginLeft, int marginTop) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait fills only the third margin argument from marginLeft. Landscape fills only
            // the first from marginTop.
            ViewMargins.setMargins(tag, -1, -1, marginLeft, -1);
            ViewMargins.setMargins(wrapper, -1, -1, marginLeft, -1);
        } else {
            ViewMargins.setMargins(tag, marginTop, -1, -1, -1);
            ViewMargins.setMargins(wrapper, marginTop, -1, -1, -1);
        }
    }

    /**
     * Toggle aligner checked status
     */
    public void toggleChecked() {
        if (aligner != null) {
            if (aligner instanceof CompoundButton) {
                CompoundButton button = (CompoundButton) aligner;
                boolean checked = !button.isChecked();

                // The selected state mirrors the checked state so the two stay in step.
                button.setSelected(checked);
                button.setChecked(checked);
            }
        }
    }

    /**
     * Set the animation type
     * Orientation에 따른 wrapper In/Out tag In/Out 애니메이션 설정
     *
     * @param orientation ui orientation 값
     */
    protected void setAnimation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            wrapperInAnim = AnimRes.wrapper_in_portrait;
            wrapperOutAnim = AnimRes.wrapper_out_portrait;
            tagInAnim = AnimRes.tag_in_portrait;
            tagOutAnim = AnimRes.tag_out_portrait;
        } else {
            wrapperInAnim = AnimRes.wrapper_in_landscape;
            wrapperOutAnim = AnimRes.wrapper_out_landscape;
            tagInAnim = AnimRes.tag_in_landscape;
            tagOutAnim = AnimRes.tag_out_landscape;
        }
    }

    /**
     * Set the position
     * orientation에 따라 position을 높이거나 넓히거나
     *
     * @param orientation ui orientation
     */
    protected void setPosition(int orientation) {
        // Uses the aligner's laid-out edges, which read 0 until the aligner has been through
        // layout.
        if (orientation == Configuration.ORIENTATION_PORTRAIT && aligner != null) {
            ViewMargins.setMargins(tag, -1, -1, aligner.getLeft(), -1);
            ViewMargins.setMargins(wrapper, -1, -1, aligner.getLeft(), -1);
        } else {
            ViewMargins.setMargins(tag, aligner.getTop(), -1, -1, -1);
            ViewMargins.setMargins(wrapper, aligner.getTop(), -1, -1, -1);
        }
    }

    @Override
    public View getTag() {
        return tag;
    }
}
