// Stand-in for the platform's event args through which operation plug-ins add validators.
package kd.bos.entity.plugin;

public class AddValidatorsEventArgs {
}
