package un.broker.asysad.client.rules;

import java.util.Date;

import so.kernel.core.DataField;

import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Whether the controls brought by the upgrade of the setting Client.AW.UpgradeDate (dd/MM/yyyy)
 * apply to a declaration: they do for one not yet registered or registered on or after that date,
 * and always when no date is set.
 */
public class R_ApplyAfterUpgrade {

	private final DataField regDate;

	public R_ApplyAfterUpgrade(DataField regDate) {
		this.regDate = regDate;
	}

	public Boolean isApplyControl() {
		Object upgrade = DataField.convert(GlobalConfigUtilities.getProperty("Client.AW.UpgradeDate", ""), Date.class);
		Object registered = DataField.convert(regDate.getContent(), Date.class);
		return Boolean.valueOf(upgrade == null || registered == null || !((Date) registered).before((Date) upgrade));
	}
}
