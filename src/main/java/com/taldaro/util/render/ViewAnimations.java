/*
 * Starts one-shot animations on views through static helpers: view animations loaded from
 * resources, property animators for alpha, scale or any named float property, a frame drawable
 * start, a cross-fade between two views and a fix that makes a view square. Callers get control
 * back through Action or AnimationCallback, and only the end of an animation is reported; start,
 * repeat and cancel events are ignored. Some helpers return quietly on a null view and others do
 * not, so callers of fadeIn, fadeOut, the scale and press methods and crossFade must pass views
 * that are not null.
 */
package com.taldaro.util.render;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class ViewAnimations {

	/**
	 * Peak scale used by scaleUpDefault before the view shrinks back to 1.
	 */
	private static final float defaultScale = 1.3f;
	/**
	 * Length in milliseconds of each half of scaleAndReturn, up and then back.
	 */
	private static final int defaultDuration = 160;

	public interface Action {
		void run();
	}

	/**
	 * The property-animator helpers call onFinished with null, because they have no view Animation
	 * to hand over.
	 */
	public interface AnimationCallback {
		void onFinished(Animation animation);
	}
	
	/**
	 * Does nothing when view is null; the resource id must name a view animation that
	 * AnimationUtils can load.
	 */
	public static void playAnimation(Context context, View view, int animationResource) {
		if(view != null) {
			Animation a1 = AnimationUtils.loadAnimation(context, animationResource);
			view.startAnimation(a1);
		}
	}
	
	public static void playAnimationWithCallback(Context context, View view, int animationResource,final AnimationCallback callback) {
		if(view != null) {
			Animation animation = AnimationUtils.loadAnimation(context, animationResource);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// A null callback is allowed, and the animation still plays.
					if(callback != null)
						callback.onFinished(animation);
				}
			});
			view.startAnimation(animation);
		}
	}

	/**
	 * Alpha goes from 0.2 to 1, not from 0, over 640 ms; action runs once the set ends.
	 */
	public static void fadeIn(View view, final Action action) {
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(view, "alpha", 0.2f, 1f));
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(final Animator animation) {
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				if (action != null) {
					action.run();
				}
			}

			@Override
			public void onAnimationCancel(final Animator animation) {
			}

			@Override
			public void onAnimationRepeat(final Animator animation) {
			}
		});
		set.setDuration(640).start();
	}

	/**
	 * The view ends at alpha 0.2 and is still visible and touchable; action runs after the 640 ms
	 * fade.
	 */
	public static void fadeOut(View view, final Action action) {
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(view, "alpha", 1f, 0.2f));
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(final Animator animation) {
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				if (action != null) {
					action.run();
				}
			}

			@Override
			public void onAnimationCancel(final Animator animation) {
			}

			@Override
			public void onAnimationRepeat(final Animator animation) {
			}
		});
		set.setDuration(640).start();
	}

	public static void scaleUpDefault(final View view) {
		scaleAndReturn(view, null, defaultScale);
	}

	public static void scaleUp(View view, float scale) {
		scaleAndReturn(view, null, scale);
	}

	/**
	 * Runs in two phases of delay ms each: scaleX and scaleY grow together from 1 to scaleTo, then
	 * the end listener shrinks the view back to 1. With delay 160 the whole effect lasts about 320
	 * ms.
	 */
	public static void scaleAndReturnWithDelay(final View view, final int delay, final Action onAfterUpscale,float scaleTo) {
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, scaleTo);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, scaleTo);
		AnimatorSet scaleSet = new AnimatorSet();
		scaleSet.playTogether(scaleX, scaleY);
		scaleSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(final Animator animation) {
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				view.animate().scaleY(1f).scaleX(1f).setDuration(delay).start();
				if (onAfterUpscale != null) {
					// The action is posted delay ms after the grow phase ends, so it runs at about
					// the time the shrink finishes, not at the peak.
					view.postDelayed(() -> {
						onAfterUpscale.run();
					}, delay);
				}
			}

			@Override
			public void onAnimationCancel(final Animator animation) {
			}

			@Override
			public void onAnimationRepeat(final Animator animation) {
			}
		});
		scaleSet.setDuration(delay).start();
	}

	public static void scaleAndReturn(View view, final Action onAfterUpscale,float scaleTo) {
		scaleAndReturnWithDelay(view, defaultDuration, onAfterUpscale, scaleTo);
	}

	/**
	 * Makes a view square using its width. An unmeasured view goes to runWhenLaidOut, which posts
	 * a retry; the two methods call each other until the view has a size.
	 */
	private static void squareLayout(View view) {
		if(view.getWidth() ==0 || view.getHeight() == 0) {
			runWhenLaidOut(view);
		} else {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = view.getWidth();
			params.height = view.getWidth();
			view.setLayoutParams(params);
		}
	}
	
	/**
	 * One value animates from the property's current value; two or more set the keyframes. The
	 * listener is attached unchanged and must not be null.
	 */
	public static void animatePropertyWithListener(View view, Animator.AnimatorListener listener,String property, int duration,float... values ) {
		if(view != null) {
			AnimatorSet set = new AnimatorSet();
			set.play(ObjectAnimator.ofFloat(view, property,values ));
			set.addListener(listener);
			set.setDuration(duration).start();
		}
	}

	public static void animatePropertyRange(View view, String property,int duration,float startValue,float endValue) {
		if(view != null) {
			AnimatorSet set = new AnimatorSet();
			set.play(ObjectAnimator.ofFloat(view, property,startValue,endValue));
			set.setDuration(duration).start();
		}
	}
	
	public static void animatePropertyRangeWithCallback(View view, String property,int duration,float startValue,float endValue,final AnimationCallback callback) {
		if(view != null) {
			AnimatorSet set = new AnimatorSet();
			set.play(ObjectAnimator.ofFloat(view, property,startValue,endValue));
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(final Animator animation) {
				}

				@Override
				public void onAnimationEnd(final Animator animation) {
					if(callback != null) {
						callback.onFinished(null);
					}
				}

				@Override
				public void onAnimationCancel(final Animator animation) {
				}

				@Override
				public void onAnimationRepeat(final Animator animation) {
				}
			});
			set.setDuration(duration).start();
		}
	}
	
	
	/**
	 * With a single endValue, ObjectAnimator reads the property's current value as the start.
	 */
	public static void animatePropertyToWithCallback(View view, String property,int duration,float endValue,final AnimationCallback callback) {
		if(view != null) {
			AnimatorSet set = new AnimatorSet();
			set.play(ObjectAnimator.ofFloat(view, property,endValue));
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(final Animator animation) {
				}

				@Override
				public void onAnimationEnd(final Animator animation) {
					if(callback != null) {
						callback.onFinished(null);
					}
				}

				@Override
				public void onAnimationCancel(final Animator animation) {
				}

				@Override
				public void onAnimationRepeat(final Animator animation) {
				}
			});
			set.setDuration(duration).start();
		}
	}
	
	public static void animatePropertyValues(View view,String property,int duration, float... values ) {
		if(view != null) {
			AnimatorSet set = new AnimatorSet();
			set.play(ObjectAnimator.ofFloat(view, property,values));
			set.setDuration(duration).start();
		}
	}

	/**
	 * Scales from 0.87 back up to 1 over 320 ms; pressUp runs the same 320 ms scale in the other
	 * direction.
	 */
	public static void pressDown(View view) {
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.87f, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.87f, 1f);
		AnimatorSet scaleSet = new AnimatorSet();
		scaleSet.playTogether(scaleX, scaleY);
		scaleSet.setDuration(320).start();
	}

	public static void pressUp(View view) {
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.87f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.87f);
		AnimatorSet scaleSet = new AnimatorSet();
		scaleSet.playTogether(scaleX, scaleY);
		scaleSet.setDuration(320).start();
	}

	/**
	 * Posts squareLayout when the view has no size yet or is not square, so the check runs again
	 * after the pending layout pass. A view that is already square and measured is left alone. The
	 * test is symmetric, so which local gets which dimension does not change the result.
	 */
	public static void runWhenLaidOut(final View view) {
		int height = view.getWidth();
		int width = view.getHeight();
		if(height == 0 || width == 0 || height != width) {
			view.post(() -> {
				squareLayout(view);
			});
		}
	}
	
	/**
	 * Starts only an AnimationDrawable; any other drawable, or none at all, is left as it is.
	 */
	public static void startFrameAnimation(ImageView imageView) {
		if(imageView.getDrawable() != null) {
			if(imageView.getDrawable() instanceof AnimationDrawable) {
				((AnimationDrawable)imageView.getDrawable()).start();
			}
		}
	}
	
	
	/**
	 * viewTo fades out with acceleration after startFadeOutOffset ms, while viewFrom fades in with
	 * deceleration after fadeInOffset ms. The offsets set how much the two overlap; for example, a
	 * fade-out with offset 0 and length 300 followed by a fade-in with offset 300 runs them one
	 * after the other.
	 */
	public static void crossFade(final View viewTo, final View viewFrom,		
			int startFadeOutOffset, final int fadeOutDuration,
			int fadeInOffset,final int fadeInDuration) {

	    Animation fadeOut = new AlphaAnimation(1,  0);
	    fadeOut.setInterpolator(new AccelerateInterpolator());
	    fadeOut.setStartOffset(startFadeOutOffset);
	    fadeOut.setDuration(fadeOutDuration);
	    fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE removes the faded view from layout, so it stops taking space and touches.
				viewTo.setVisibility(View.GONE);
			}
		});
	    
	    Animation fadeIn = new AlphaAnimation(0, 1);

	    fadeIn.setInterpolator(new DecelerateInterpolator());
	    fadeIn.setStartOffset(fadeInOffset);    
	    fadeIn.setDuration(fadeInDuration);
	    fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Making the view visible when its fade starts lets a view that was GONE or
				// INVISIBLE show up; it stays hidden during the fade-in offset.
				viewFrom.setVisibility(View.VISIBLE);				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	    
	    viewTo.startAnimation(fadeOut);
	    viewFrom.startAnimation(fadeIn);
	}
}
