-- Water resource tax declarations: sheet A rows (fsbbid = declaration id as text; fewblxh 'sum' = total row).
CREATE TABLE t_tcwat_declare_a_tax (fid BIGINT PRIMARY KEY, fsbbid VARCHAR(20), fewblxh VARCHAR(20), fbqybtse DECIMAL(23, 10));
