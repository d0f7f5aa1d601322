package render;

public enum PluginType {
    SKYBOX("skybox"),
    GPU_RENDER("gpu");

    final String apiClassName;

    PluginType(String name) {
        // For example, SKYBOX resolves to com.soldenor.client.api.skybox.Api.
        this.apiClassName = new StringBuilder().append("com.soldenor.client.api.").append(name).append(".Api").toString();
    }
}
