package kd.opmc.pmd.common.constants;

/**
 * 目标常量
 */
public interface ObjectiveConstants {
}
