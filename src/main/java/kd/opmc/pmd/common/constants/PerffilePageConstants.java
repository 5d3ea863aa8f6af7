package kd.opmc.pmd.common.constants;

/**
 * 绩效档案页面常量
 */
public interface PerffilePageConstants {
    /**
     * 预置默认绩效人员组
     */
    Long DEFULTE_PMDPERSON = 1001L;

    /**
     * 预置默认考核政策
     */
    Long DEFULTE_POLICY = 2001L;
}
