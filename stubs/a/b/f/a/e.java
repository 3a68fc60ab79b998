// Stand-in for the support library's Fragment: a framework android.app.Fragment (by way of DialogFragment,
// so that the dialog fragment stand-in d is one too) whose lifecycle calls the app's overrides.
package a.b.f.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class e extends android.app.DialogFragment {
    /** Set by overrides where a super call would be. */
    public boolean H;
    /** The arguments. */
    public Bundle h;
    /** The manager that holds this fragment. */
    public j s;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        h = getArguments();
        s = new j(getFragmentManager());
        a(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(this instanceof d)) {
            setShowsDialog(false);
        }
        b(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        d0();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        R();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        d(outState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void a(Context context) {
        H = true;
    }

    public void b(Bundle savedInstanceState) {
        H = true;
    }

    public void a(Bundle savedInstanceState) {
        H = true;
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    public void d0() {
        H = true;
    }

    public void R() {
        H = true;
    }

    public void d(Bundle outState) {
    }

    public final Activity e() {
        return getActivity();
    }

    public final j k() {
        return new j(getChildFragmentManager());
    }

    public void k(Bundle args) {
        setArguments(args);
        h = args;
    }

    public final Context l() {
        return getContext();
    }

    public final Resources w() {
        return getResources();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public final boolean E() {
        return isAdded();
    }

    public void a(Intent intent, Bundle options) {
        startActivity(intent, options);
    }
}
