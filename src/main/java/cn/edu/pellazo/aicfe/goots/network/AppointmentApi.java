/*
 * Holds a nested ClassroomApi that re-exports network2.ClassroomApi unchanged, with no methods
 * added.
 */
package cn.edu.pellazo.aicfe.goots.network;

/**
 * 预约相关接口；课堂接口与 network2.ClassroomApi 相同
 */
public interface AppointmentApi {

    interface ClassroomApi extends cn.edu.pellazo.aicfe.goots.network2.ClassroomApi {
    }
}
