package io.embrace.android.embracesdk;

import java.util.concurrent.atomic.AtomicBoolean;

import java9.util.function.Supplier;

/**
 * Holds a value that is computed by the supplier on the first call to {@link #getValue()}.
 */
final class Lazy<T> {

    private final AtomicBoolean initialized;
    private final Supplier<T> supplier;
    private volatile T data;

    Lazy(Supplier<T> supplier){
        this.initialized = new AtomicBoolean(false);
        this.supplier = supplier;
    }

    synchronized T getValue(){
        // The flag is set before the supplier runs, so the supplier is called at most once, even
        // when several threads call this together.
        if(!this.initialized.getAndSet(true)){
            this.data = this.supplier.get();
        }
        return this.data;
    }

}
