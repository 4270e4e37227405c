package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.Observable;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the hand-written bindings whose layout binds a variable: setting the variable (or a
 * change it reports as an Observable) applies it to the views on the main thread, as the
 * generated code does.
 */
public abstract class ObservingBinding extends ViewsOnlyBinding {
    private final List<Observable> observed = new ArrayList<Observable>();
    private final Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            rebind();
        }
    };

    protected ObservingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }

    /** Applies the variables to the views; runs on the main thread. */
    protected abstract void applyVariables();

    /** Observes these values instead of the ones observed before, then applies the variables. */
    protected void observe(Observable... values) {
        for (Observable value : observed) {
            value.removeOnPropertyChangedCallback(callback);
        }
        observed.clear();
        for (Observable value : values) {
            if (value != null) {
                value.addOnPropertyChangedCallback(callback);
                observed.add(value);
            }
        }
        rebind();
    }

    protected void rebind() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyVariables();
        } else {
            getRoot().post(new Runnable() {
                @Override
                public void run() {
                    applyVariables();
                }
            });
        }
    }
}
