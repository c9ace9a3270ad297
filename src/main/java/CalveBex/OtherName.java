package CalveBex;

/**
 * The otherName of a subject alternative name: SEQUENCE { type-id OBJECT IDENTIFIER,
 * value [0] EXPLICIT ANY }. It is valid only when both parts are there.
 */
class OtherName extends DerValue {
    static class TypeId {
        String oid;
    }

    static class Explicit {
        DerValue element = new DerValue();
    }

    TypeId typeId = new TypeId();
    Explicit value = new Explicit();

    @Override
    int decode(byte[] data, int offset) throws ParseException {
        int next = super.decode(data, offset);
        if (valid) {
            DerValue id = new DerValue();
            DerValue wrapper = new DerValue();
            int p = id.decode(contents, 0);
            valid = id.valid && id.tag == 6 && wrapper.decode(contents, p) > p && wrapper.tag == 0xa0
                    && value.element.decode(wrapper.contents, 0) > 0;
            typeId.oid = valid ? oid(id.contents) : null;
        }
        return next;
    }
}
