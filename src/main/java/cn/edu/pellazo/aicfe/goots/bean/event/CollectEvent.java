package cn.edu.pellazo.aicfe.goots.bean.event;

//Function: 收藏事件
public class CollectEvent {
}
