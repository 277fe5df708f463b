/*
 * Wraps an activity's support fragment manager in a builder that remembers a container, a
 * back-stack flag and four animations. Each replace, add or remove opens a transaction with those
 * animations, applies its one operation and commits, adding an unnamed back-stack entry when the
 * flag is set. The settings stay on the builder, so one builder can commit several transactions
 * the same way. pop and clearBackStack go straight to the manager.
 */
package com.alnovo.codehospitality.utils;

import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnovo.codehospitality.R;

/**
 * Fragment transactions on an activity's fragment manager.
 */
public class FragmentUtils {

    public static FragmentBuilder createBuilder(FragmentActivity activity) {
        return new FragmentBuilder(activity.getSupportFragmentManager());
    }

    /**
     * Collects the container, back-stack flag and animations; replace, add and remove commit
     * a transaction with them.
     */
    public static class FragmentBuilder {
        private final FragmentManager fragmentManager;
        /**
         * This stays 0 until containerId is called, so replace and add need it set first; remove
         * does not use it.
         */
        private int containerId;
        private boolean addToBackStack;
        /**
         * A 0 in any of these means no animation for that step. All four are 0 when setAnimations
         * is never called.
         */
        private int enter, exit, popEnter, popExit;

        FragmentBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public FragmentBuilder containerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        public FragmentBuilder addToBackStack(boolean addToBackStack) {
            this.addToBackStack = addToBackStack;
            return this;
        }

        public FragmentBuilder setAnimations(int enter, int exit, int popEnter, int popExit) {
            this.enter = enter;
            this.exit = exit;
            this.popEnter = popEnter;
            this.popExit = popExit;
            return this;
        }

        public FragmentBuilder setPushAnimations() {
            // The same pair is used for pop, so going back replays the forward animations rather
            // than reversed ones.
            return setAnimations(R.anim.push_right_in, R.anim.push_right_out, R.anim.push_right_in, R.anim.push_right_out);
        }

        private FragmentTransaction begin() {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(enter, exit, popEnter, popExit);
            return transaction;
        }

        private void commit(FragmentTransaction transaction) {
            if (addToBackStack) transaction.addToBackStack(null);
            // commit is asynchronous: the fragment change runs on a later main-thread pass, not
            // before this method returns.
            transaction.commit();
        }

        public void replace(Fragment fragment) {
            replace(fragment, null, null);
        }

        /**
         * The shared element (may be null) takes part only when it has a transition name.
         */
        public void replace(Fragment fragment, String tag, ImageView sharedElement) {
            FragmentTransaction transaction = begin().replace(containerId, fragment, tag);
            if (sharedElement != null && ViewCompat.getTransitionName(sharedElement) != null) {
                transaction.addSharedElement(sharedElement, ViewCompat.getTransitionName(sharedElement));
            }
            commit(transaction);
        }

        public void add(Fragment fragment) {
            commit(begin().add(containerId, fragment));
        }

        public void remove(Fragment fragment) {
            commit(begin().remove(fragment));
        }

        public void pop() {
            fragmentManager.popBackStack();
        }

        public void clearBackStack() {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, back to the state before
            // the first addToBackStack.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
