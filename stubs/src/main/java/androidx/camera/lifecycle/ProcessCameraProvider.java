// Stand-in for CameraX's camera provider. The camera is a device and this machine has none; this
// provider is ready at once and binds use cases to a stand-in camera for the LifecycleOwner, opened
// while the owner is STARTED and unbound when it is DESTROYED.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<Binding> bindings = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new DoneFuture<>(INSTANCE);
    }

    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Binding binding = new Binding(owner, useCases);
        bindings.add(binding);
        // The observer is told at once of the states already reached, so a started owner opens the camera now.
        owner.getLifecycle().addObserver(binding);
    }

    public void unbindAll() {
        for (Binding binding : new ArrayList<>(bindings)) {
            unbind(binding);
        }
    }

    private void unbind(Binding binding) {
        bindings.remove(binding);
        binding.owner.getLifecycle().removeObserver(binding);
        binding.closeCamera();
    }

    /** The stand-in camera of one owner: tells its use cases when it opens and closes. */
    private final class Binding implements LifecycleEventObserver {
        final LifecycleOwner owner;
        final UseCase[] useCases;

        Binding(LifecycleOwner owner, UseCase[] useCases) {
            this.owner = owner;
            this.useCases = useCases;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                for (UseCase useCase : useCases) {
                    useCase.onCameraOpened();
                }
            } else if (event == Lifecycle.Event.ON_STOP) {
                closeCamera();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                unbind(this);
            }
        }

        void closeCamera() {
            for (UseCase useCase : useCases) {
                useCase.onCameraClosed();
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
