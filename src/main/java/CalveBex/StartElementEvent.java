package CalveBex;

/**
 * The start of an element, with its attributes.
 */
class StartElementEvent implements ParseEvent {
    private final AttributeList attributes;

    StartElementEvent(AttributeList attributes) {
        this.attributes = attributes;
    }

    AttributeList getAttributes() {
        return attributes;
    }
}
