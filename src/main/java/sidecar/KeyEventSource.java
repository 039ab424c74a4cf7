/*
 * A bare AWT Component, constructible only with an EmptyHolder argument.
 */
package sidecar;

import java.awt.Component;

class KeyEventSource extends Component {

    private KeyEventSource() {
    }

    KeyEventSource(EmptyHolder emptyHolder) {
        this();
    }
}
