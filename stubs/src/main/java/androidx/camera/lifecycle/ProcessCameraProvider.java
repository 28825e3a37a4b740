// Stand-in for CameraX's camera provider. The camera is a device and this machine has none; this
// provider is ready at once and binds use cases to one stand-in camera per LifecycleOwner, opened
// while the owner is STARTED and unbound when it is DESTROYED.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static ProcessCameraProvider instance;

    private final Map<LifecycleOwner, Binding> bindings = new LinkedHashMap<>();

    private ProcessCameraProvider() {
    }

    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        Objects.requireNonNull(context, "context");
        if (instance == null) {
            instance = new ProcessCameraProvider();
        }
        return new DoneFuture<>(instance);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Objects.requireNonNull(selector, "selector");
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to bind to a destroyed lifecycle");
        }
        Binding binding = bindings.get(owner);
        if (binding != null) {
            binding.camera.addUseCases(useCases);
            return binding.camera;
        }
        binding = new Binding(owner);
        binding.camera.addUseCases(useCases);
        bindings.put(owner, binding);
        // The observer is told at once of the states already reached, so a started owner opens the camera now.
        lifecycle.addObserver(binding);
        return binding.camera;
    }

    public void unbindAll() {
        for (Binding binding : new ArrayList<>(bindings.values())) {
            unbind(binding);
        }
    }

    private void unbind(Binding binding) {
        bindings.remove(binding.owner);
        binding.owner.getLifecycle().removeObserver(binding);
        binding.camera.close();
    }

    private final class Binding implements LifecycleEventObserver {
        final LifecycleOwner owner;
        final Camera camera = new Camera();

        Binding(LifecycleOwner owner) {
            this.owner = owner;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                camera.open();
            } else if (event == Lifecycle.Event.ON_STOP) {
                camera.close();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                unbind(this);
            }
        }
    }

    /** A future that already holds its value. */
    private static final class DoneFuture<V> implements ListenableFuture<V> {
        private final V value;

        DoneFuture(V value) {
            this.value = value;
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V get() {
            return value;
        }

        @Override
        public V get(long timeout, TimeUnit unit) {
            return value;
        }
    }
}
