package org.mozilla.javascript;

/**
 * This class implements the "arguments" object.
 *
 * @see org.mozilla.javascript.NativeCall
 */

class Arguments extends ScriptableObject {

    public Arguments(NativeCall activation) {
        this.w = activation;

        Scriptable parent = activation.getParentScope();
        setParentScope(parent);
        setPrototype(ScriptableObject.getObjectPrototype(parent));

        v = activation.getOriginalArguments();
        int length = v.length;

        NativeFunction f = activation.r;
        // length is fixed at construction. DONTENUM keeps length and callee out of enumeration.
        defineProperty("length", new Integer(length), 
                       ScriptableObject.DONTENUM);
        defineProperty("callee", f, ScriptableObject.DONTENUM);

        // "caller" is only supported up to version 1.3
        x = (activation.r.K <= Context.VERSION_1_3);
    }

    public String getClassName()
    {
        return "Arguments";
    }

    public boolean has(String name, Scriptable start)
    {
        if (x && name.equals("caller"))
            return true;
        return super.has(name, start);
    }

    public boolean has(int index, Scriptable start)
    {
        Object[] args = w.getOriginalArguments();
        if (0 <= index && index < args.length)
            return true;
        return super.has(index, start);
    }

    public Object get(String name, Scriptable start)
    {
        if (x && name.equals("caller")) {
            NativeCall caller = w.t;
            // Returns null when there is no calling frame or its s field is null.
            if (caller == null || caller.s == null)
                return null;
            return caller.get("arguments", caller);
        }
        return super.get(name, start);
    }

    public Object get(int index, Scriptable start)
    {
        if (0 <= index && index < v.length) {
            NativeFunction f = w.r;
            // Indices below f.J read through the activation w under the name f.L[index+1], and the
            // rest read from v. put uses the same split, so writes and reads stay consistent.
            if (index < f.J)
                return w.get(f.L[index+1], 
                                      w);
            return v[index];
        }
        return super.get(index, start);
    }

    public void put(String name, Scriptable start, Object value)
    {
        // Assigning or deleting "caller" turns off the special lookup, so later reads see the
        // ordinary property.
        if (name.equals("caller"))
            x = false;
        super.put(name, start, value);
    }

    public void put(int index, Scriptable start, Object value)
    {
        if (0 <= index && index < v.length) {
            NativeFunction f = w.r;
            if (index < f.J)
                w.put(f.L[index+1], w, value);
            else
                v[index] = value;
            return;
        }
        super.put(index, start, value);
    }
    
    public void delete(String name)
    {
        if (name.equals("caller"))
            x = false;
        super.delete(name);
    }

    private NativeCall w;
    private Object[] v;
    private boolean x;
}
