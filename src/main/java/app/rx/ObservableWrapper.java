/*
 * Subscribes a source with an observer picked by value. Values 0 and 1 use LazyHolder with modes 2
 * and 3. Any other value uses a ResumeOnErrorObserver with the argument as its fallback.
 */
package app.rx;

import D3.q_2;
import D3.r_2;

import app.strings.Callable2;
import app.util.LazyHolder;

public final class ObservableWrapper extends q_2 {
    public final int value;
    public final q_2 source;
    /**
     * Read only on the default path, where it must be a Callable2.
     */
    public final Object argument;

    public ObservableWrapper(q_2 observable, Object obj, int value) {
        super();
        this.value = value;
        this.source = observable;
        this.argument = obj;
    }

    @Override
    public final void c(r_2 observer) {
        // Subscribes the source with the observer that matches this wrapper's kind
        switch (value) {
            case 0:
                LazyHolder wrapper = new LazyHolder(this, 2, observer, false);
                source.b(wrapper);
                break;
            case 1:
                LazyHolder wrapperUsage = new LazyHolder(this, 3, observer, false);
                source.b(wrapperUsage);
                break;
            default:
                ResumeOnErrorObserver observerWrapper = new ResumeOnErrorObserver(observer, (Callable2) argument);
                source.b(observerWrapper);
                break;
        }
    }
}
