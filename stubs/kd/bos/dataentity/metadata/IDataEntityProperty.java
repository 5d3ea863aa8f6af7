// Stand-in for the platform's property metadata: its name only.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
