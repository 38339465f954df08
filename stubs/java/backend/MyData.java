/* Part of the backend stand-in (see Server): c=app_my_data, the account and feedback calls. */
package backend;

class MyData {

    static void register() {
        Server.on("app_my_data", "app_feedback", req -> {
            if (req.get("content").isEmpty() || req.get("contact").isEmpty()) {
                return Req.reply("400", "请填写意见和联系方式", null);
            }
            Store.add("feedback", req, "content", "contact", "f");
            return Req.reply("200", "提交成功", null);
        });
    }
}
