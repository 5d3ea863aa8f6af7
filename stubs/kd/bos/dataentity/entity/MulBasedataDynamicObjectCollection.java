// Stand-in for the platform's multi-basedata value: items {fbasedataid} holding the picked records.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
