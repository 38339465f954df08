/* Part of the backend stand-in (see Server): the videos of c=app_video and the live / replay lists of c=zhibo and c=app_zhibo. */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class VideoData {

    static void register() {
        Server.on("app_video", "app_video_list", req -> videos(req, null));
        Server.on("app_video", "app_video_create", req -> videos(req, "create"));
        Server.on("app_video", "app_video_collect", req -> videos(req, "collect"));
        Server.on("app_video", "app_video_chezhan", req -> videos(req, "chezhan"));
        Server.on("app_video", "app_video_talk", req -> videos(req, "talk"));
        // 首页推荐的视频：标为 ad 的视频
        Server.on("app_video", "app_video_ad", req -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> v : Data.where("videos", r -> r.get("ad").equals("true"))) {
                Map<String, Object> m = NewsData.pick(v, "type_name", "time_long", "nickname", "title", "thumb", "introduce");
                m.put("activityId", "");
                m.put("vuid", v.get("vu"));
                m.put("link", "");
                m.put("roomid", "");
                m.put("time", v.get("v_time"));
                m.put("icon", "");
                m.put("visible", "true");
                data.add(m);
            }
            return data.isEmpty() ? Req.reply("400", "暂无视频", null) : Req.reply("200", "", data);
        });
        Server.on("zhibo", "demand_list", req -> Req.reply("200", "", req.page(Data.where("live", r -> true), 5)));
        Server.on("app_zhibo", "demand_list2", req -> Req.reply("200", "", req.page(Data.where("live", r -> true), 5)));
    }

    /** The videos of a topic (all when null), 5 a page; "400" past the end. */
    private static Map<String, Object> videos(Req req, String topic) {
        List<Map<String, Object>> rows = Data.where("videos", r -> topic == null || r.get("topic").equals(topic));
        List<Map<String, Object>> page = req.page(rows, 5);
        if (page.isEmpty()) {
            return Req.reply("400", "已无更多数据", null);
        }
        for (Map<String, Object> r : page) {
            r.remove("topic");
            r.remove("ad");
        }
        return Req.reply("200", "", page);
    }
}
