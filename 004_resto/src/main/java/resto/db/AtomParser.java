/*
 * Turns text into a typed value and back; writing defaults to toString.
 */
package resto.db;

abstract class AtomParser <T> {
    
    abstract T parse(String atomStr);
    
    public String write(T value) {
        return value.toString();
    }
    
}
