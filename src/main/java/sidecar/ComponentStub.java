package sidecar;

import java.awt.Component;

class ComponentStub extends Component {

    private ComponentStub() {
    }

    ComponentStub(EmptyHolder emptyHolder) {
        this();
    }
}
