// Stand-in for Leonids' ParticleSystem: emits image views of a drawable from a view's centre into a
// parent group, moves them by random speed, angle and acceleration, fades and removes them.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private final float pxPerDp;
    private final Random random = new Random();

    private ViewGroup parent;
    private float minScale = 1f;
    private float maxScale = 1f;
    /** Speeds in px per ms, accelerations in px per ms squared. */
    private float minSpeed;
    private float maxSpeed;
    private int minAngle;
    private int maxAngle;
    private float accelerationX;
    private float accelerationY;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();

    /**
     * @param maxParticles most particles alive at once
     * @param timeToLive   life of each particle in ms
     */
    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
        this.pxPerDp = activity.getResources().getDisplayMetrics().density;
        this.parent = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    /** Speeds in dp per ms; angles in degrees, 0 pointing right and 90 down. */
    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.minSpeed = speedMin * pxPerDp;
        this.maxSpeed = speedMax * pxPerDp;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    /** Acceleration in dp per ms squared, in the direction of angle (degrees). */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        double rad = Math.toRadians(angle);
        accelerationX = (float) (acceleration * pxPerDp * Math.cos(rad));
        accelerationY = (float) (acceleration * pxPerDp * Math.sin(rad));
        return this;
    }

    /** Particles fade out over the last milliseconds of their life. */
    public ParticleSystem setFadeOut(long milliseconds, Interpolator interpolator) {
        this.fadeOutMillis = milliseconds;
        this.fadeOutInterpolator = interpolator;
        return this;
    }

    public ParticleSystem setParentViewGroup(ViewGroup viewGroup) {
        this.parent = viewGroup;
        return this;
    }

    /** Emits particlesPerSecond from the centre of emitter for emittingTime ms. */
    public void emit(View emitter, final int particlesPerSecond, final int emittingTime) {
        int[] emitterPos = new int[2];
        int[] parentPos = new int[2];
        emitter.getLocationInWindow(emitterPos);
        parent.getLocationInWindow(parentPos);
        final float originX = emitterPos[0] - parentPos[0] + emitter.getWidth() / 2f;
        final float originY = emitterPos[1] - parentPos[1] + emitter.getHeight() / 2f;
        final List<Particle> alive = new ArrayList<>();

        long duration = emittingTime + timeToLive;
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) duration);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private long emitted;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = (Integer) animation.getAnimatedValue();
                long due = Math.min(now, emittingTime) * particlesPerSecond / 1000;
                for (; emitted < due; emitted++) {
                    if (alive.size() < maxParticles) {
                        alive.add(new Particle(originX, originY, now));
                    }
                }
                Iterator<Particle> it = alive.iterator();
                while (it.hasNext()) {
                    Particle particle = it.next();
                    if (!particle.update(now)) {
                        parent.removeView(particle.view);
                        it.remove();
                    }
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (Particle particle : alive) {
                    parent.removeView(particle.view);
                }
                alive.clear();
            }
        });
        animator.start();
    }

    private float randomBetween(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    /** One image view with its start point, velocity and birth time. */
    private class Particle {
        final ImageView view;
        final float startX;
        final float startY;
        final float speedX;
        final float speedY;
        final long bornAt;

        Particle(float startX, float startY, long bornAt) {
            this.startX = startX;
            this.startY = startY;
            this.bornAt = bornAt;
            float speed = randomBetween(minSpeed, maxSpeed);
            double angle = Math.toRadians(minAngle + random.nextInt(maxAngle - minAngle + 1));
            speedX = (float) (speed * Math.cos(angle));
            speedY = (float) (speed * Math.sin(angle));
            // Every particle is its own ImageView, added to the parent when born and removed when
            // it dies, whereas Leonids creates maxParticles particles up front and draws them all
            // on one ParticleField view.
            view = new ImageView(activity);
            view.setImageResource(drawableRes);
            float scale = randomBetween(minScale, maxScale);
            view.setScaleX(scale);
            view.setScaleY(scale);
            parent.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            update(bornAt);
        }

        /** Moves and fades the view for the time now; false once its life is over. */
        boolean update(long now) {
            long age = now - bornAt;
            if (age >= timeToLive) {
                return false;
            }
            float x = startX + speedX * age + accelerationX * age * age / 2f;
            float y = startY + speedY * age + accelerationY * age * age / 2f;
            // Translation is relative to where the parent laid the view out, so centre it on (x, y).
            view.setTranslationX(x - view.getLeft() - halfSize(view.getWidth(), true));
            view.setTranslationY(y - view.getTop() - halfSize(view.getHeight(), false));
            long fadeStart = timeToLive - fadeOutMillis;
            if (fadeOutMillis > 0 && age > fadeStart) {
                float fraction = (age - fadeStart) / (float) fadeOutMillis;
                view.setAlpha(1f - fadeOutInterpolator.getInterpolation(fraction));
            }
            return true;
        }

        private float halfSize(int measured, boolean horizontal) {
            if (measured > 0 || view.getDrawable() == null) {
                return measured / 2f;
            }
            int intrinsic = horizontal ? view.getDrawable().getIntrinsicWidth()
                    : view.getDrawable().getIntrinsicHeight();
            return Math.max(intrinsic, 0) / 2f;
        }
    }
}
