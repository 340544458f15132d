{"verCode":2,"verName":"1.2","verDesc":"新增消息中心;修复已知问题","url":"http://satellite.example/download/WindCloudOcean.apk"}
